create table code_item (code_type varchar(20), code varchar(10), meaning varchar(20));
insert into code_item values ('sex', '1', '男');
insert into code_item values ('sex', '2', '女');
insert into code_item values ('color', 'R', '红');
insert into code_item values ('size', 'L', '大');
